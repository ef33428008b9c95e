package app.util;

/**
 * Type of MainActivity's activityState / chromeClient fields. The activity declares those fields
 * but never assigns or reads them, so the type carries no members.
 */
public class ActivityState {
}
