package content;

/** Another name of contextutil.PermissionChecker. */
public class PermissionStatus extends contextutil.PermissionChecker {
}
