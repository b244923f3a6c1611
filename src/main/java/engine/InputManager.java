package engine;

import java.util.ArrayList;

/**
 * Klasse fürs verwalten von Eingaben
 */
public class InputManager {

    public static final int ActionType_Key = 0;
    public static final int ActionType_Mouse = 1;
    public static final int EventType_pressed = 0;
    public static final int EventType_released = 1;
    private ArrayList<InputAction> action = new ArrayList<>();
    private ArrayList<InputEvent> eventList = new ArrayList<>();

    /**
     * Eingabeevent (normal) hinzufügen
     *
     * @param type  -> Eingabetyp
     * @param code  -> Eingabecode
     * @param event -> Eingabeevent
     */
    public void addEvent(int type, int code, int event) {
        // Input with no mapped action is dropped without a trace.
        int nr = findActionIndex(type, code);
        if (nr != -1) {
            InputEvent e = new InputEvent();
            e.Action = nr;
            e.Event = event;
            e.Type = type;
            eventList.add(e);
        }
    }

    /**
     * Eingabeevent (Maus) hinzufügen
     *
     * @param type  -> Eingabetyp
     * @param code  -> Eingabecode
     * @param event -> Eingabeevent
     * @param x     -> Maus X-Koordinate
     * @param y     -> Maus Y-Koordinate
     */
    public void addEvent(int type, int code, int event, int x, int y) {
        int nr = findActionIndex(type, code);
        if (nr != -1) {
            InputEvent e = new InputEvent();
            e.Action = nr;
            e.Event = event;
            e.Type = type;
            e.x = x;
            e.y = y;
            eventList.add(e);
        }
    }

    /**
     * Eingabeevent (normal) hinzufügen
     *
     * @param type      -> Eingabetyp
     * @param code      -> Eingabecode
     * @param event     -> Eingabeevent
     * @param timecode -> Eingabe hinzugefügt am (Systemzeit in ms)
     */
    public void addEvent(int type, int code, int event, long timecode) {
        int nr = findActionIndex(type, code);
        if (nr != -1) {
            // If an earlier release event for the same action is still queued, it is
            // removed before the new event is added. The result is ignored.
            findSameTimeEventOnPressed(nr, timecode);
            InputEvent e = new InputEvent();
            e.Action = nr;
            e.Event = event;
            e.Type = type;
            e.TimeCode = timecode;
            eventList.add(e);
        }
    }

    public InputEvent getNextEvent() {
        if (eventList.size() > 0) {
            if (eventList.get(0).TimeCode == 0) {
                return eventList.remove(0);
            }
            // A timed event is held until more than 5 ms after its timecode. Only the head of the
            // queue is checked, so events behind it wait too.
            if (eventList.get(0).TimeCode + 5 < System.currentTimeMillis()) {
                return eventList.remove(0);
            }
        }
        return null;
    }

    /**
     * The first match wins. setActionIndex never adds a second entry for the same pair.
     */
    public int findActionIndex(int type, int code) {
        int actionNr = -1;
        for (int i = 0; i < action.size(); i++) {
            InputAction ia = action.get(i);
            if ((ia.actionType == type) && (ia.actionCode == code)) {
                actionNr = ia.actionIndex;
                break;
            }
        }
        return actionNr;
    }

    public void setActionIndex(int ActionIndex, int type, int code) {
        int nr = findActionIndex(type, code);
        // An existing mapping is not overwritten. Call clearActionIndex first to remap an input.
        if (nr == -1) {
            InputAction ia = new InputAction();
            ia.actionIndex = ActionIndex;
            ia.actionType = type;
            ia.actionCode = code;
            action.add(ia);
        }
    }

    public void clearEvents() {
        eventList.clear();
    }

    private boolean findSameTimeEventOnPressed(int action, long timecode) {
        if (timecode != 0) {
            for (int i = 0; i < eventList.size(); i++) {
                InputEvent tmp = eventList.get(i);
                if ((tmp.Action == action) && (tmp.Event == EventType_released)) {
                    eventList.remove(tmp);
                    return true;
                }
            }
        }
        return false;
    }

    public void clearActionIndex(int ActionIndex) {
        for (int i = 0; i < action.size(); i++) {
            if (action.get(i).actionIndex == ActionIndex) {
                action.remove(i);
                // Step back one index because the remove shifted the following entries down.
                i--;
            }
        }
    }

    public void clearAllActions() {
        action.clear();
    }
}
