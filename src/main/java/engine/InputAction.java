/*
 * Binds one input type and code to an action index.
 */
package engine;

class InputAction {
    protected int actionIndex = -1;
    protected int actionType = -1;
    protected int actionCode = -1;
}
