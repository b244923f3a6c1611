/*
 * Queued input event; TimeCode 0 lets InputManager.getNextEvent return it without delay.
 */
package engine;

/**
 * Einagbeevent
 */
public class InputEvent {
    public int Action = 0;
    public int Event = 0;
    public int Type = 0;
    public int x = -1;
    public int y = -1;
    public long TimeCode = 0;

    public InputEvent() {
    }
}
