package permcheck;

/** Another name of contextutil.PermissionChecker. */
public class SelfPermissionChecker extends contextutil.PermissionChecker {
}
