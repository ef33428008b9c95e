package util;

/**
 * Type of MainActivity's appController field. The activity declares that field but never assigns
 * or reads it, so the type carries no members.
 */
public class AppController {
}
