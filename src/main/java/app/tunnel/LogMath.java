/*
 * Static helpers: a linear scale-plus-offset, e.g. (3-1)*2+10 = 14, and a level-prefixing wrapper
 * around logError.
 */
package app.tunnel;

public final class LogMath {

	public static float mapRange(float value, float start, float size, float limit) {
		return (value - start) * size + limit;
	}

	public static void logWithBuilder(int level, StringBuilder builder, String message, AppConfig app, int category, Throwable error) {
		builder.append(Integer.toString(level));
		builder.append(message);
		app.logError(category, builder.toString(), error);
	}
}
