/*
 * An empty final subclass of the platform Handler that adds no members of its own.
 */
package com.lanmelio.mizudroid.app;

import android.os.Handler;

public final class AppHandler extends Handler {

}
