package permission;

/** Another name of p.PermissionRequester. */
public class PermissionRequester extends p.PermissionRequester {
}
