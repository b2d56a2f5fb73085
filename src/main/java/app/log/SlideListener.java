package app.log;

/**
 * Receives a completed slide of a SlideButton (released past 70), e.g. the call screen's
 * slide-to-answer control.
 */
public interface SlideListener {
    void onSlide();
}
