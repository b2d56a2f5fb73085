package activity;

/** Another name of p.PermissionRequester. */
public class PermissionPrompt extends p.PermissionRequester {
}
