package com.lanmelio.mizudroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.tvisiavoip.android.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.concurrent.TimeUnit;

/** A build that gives a splash image (drawable "splashscreen") shows it at the app's start, then the splash closes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SplashTest.BrandedResources.class)
public class SplashTest {
    /** This build has no splash drawable: the branded build's "splashscreen" is the app's icon. */
    @Implements(Resources.class)
    public static class BrandedResources extends ShadowResources {
        @RealObject Resources real;

        @Implementation
        protected int getIdentifier(String name, String type, String pkg) {
            if ("splashscreen".equals(name) && "drawable".equals(type)) return R.drawable.icon;
            return reflector(ResourcesReflector.class, real).getIdentifier(name, type, pkg);
        }
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        int getIdentifier(String name, String type, String pkg);
    }

    @Test
    public void splashOpensAtStartAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(TabAct.class, new Intent(Intent.ACTION_MAIN)).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        while (started != null && !SplashScreen.class.getName().equals(started.getComponent().getClassName())) started = shadowOf(app).getNextStartedActivity();
        assertTrue("the splash opens at the start", started != null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, started).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, splash.splashImage.getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue("the splash closes after its display time", splash.isFinishing());
    }
}
