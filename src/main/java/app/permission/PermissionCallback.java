package app.permission;

/**
 * Receiver of a permission request's outcome (AudioPlatform, e.g. BluetoothPermissionCallback).
 */
public interface PermissionCallback {
}
