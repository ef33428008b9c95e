package app.payload;

/**
 * Result of PayloadParser: the top-level object of the payload.
 */
public class ParsedPayload {

    private PayloadNode root;

    ParsedPayload(PayloadNode root) {
        this.root = root;
    }

    public PayloadNode getRoot() {
        return root;
    }
}
