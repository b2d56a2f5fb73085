package permission;

/** Another name of contextutil.PermissionChecker. */
public class PermissionChecker extends contextutil.PermissionChecker {
}
