/*
 * Drives a set of menus. It maps input actions to six menu actions, moves the current menu's
 * selection, and follows item action strings that open, leave or cycle. The current menu is the
 * last entry of a history list whose first entry is the first menu added. Going forward appends to
 * the list, and going back removes the last entry but never the first. changeMenu pushes each
 * change to the attached canvas and layer. After each handled input, isEventHappened and getEvent
 * tell whether an item was activated.
 */
package menusystem;

import engine.DisplayLayer;
import engine.GameCanvas;
import engine.InputEvent;
import engine.InputManager;

import java.awt.Graphics;
import java.util.LinkedList;

public class MenuManager
{
    public static final int MenuAction_up = 0;
    public static final int MenuAction_down = 1;
    public static final int MenuAction_left = 2;
    public static final int MenuAction_right = 3;
    public static final int MenuAction_back = 4;
    public static final int MenuAction_enter = 5;
    
    /**
     * Index is a MenuAction constant and value is an input action code. Unset slots stay 0, so
     * input code 0 maps to the lowest slot still at 0.
     */
    private int[] menuActions = new int[6];

    private String name;
    private GameCanvas myCanvas;
    private DisplayLayer myLayer;

    
    private LinkedList<Menu> menues = new LinkedList<Menu>();
    private LinkedList<Menu> historie = new LinkedList<Menu>();

    private boolean eventHappened = false;
    private MenuEvent event = null;
    private boolean active = true;
    
    public MenuManager(String name)
    {
       this.name = name;
    }

    public void handle(InputEvent eingabe)
    {
        if (this.isActive())
        {
            // Cleared on every call while active, so the event must be read before the next input
            // is handled.
            eventHappened = false;
            event = null;

            // Only pressed input is handled. Any type other than a key is treated as a mouse
            // click.
            if (eingabe != null && eingabe.Event == InputManager.EventType_pressed)
            {
               if (eingabe.Type == InputManager.ActionType_Key)
               {
                   // At least one menu must have been added, since getLast throws
                   // NoSuchElementException on an empty list.
                   Menu menu = historie.getLast();
                   MenuItem item = menu.getItem(menu.getSelection());
                   int action = getMenuAction(eingabe.Action);

                   if (action != -1)
                   {
                        switch (action)
                        {
                            case MenuAction_up:
                                menu.navigateUp();
                                break;

                            case MenuAction_down:
                                menu.navigateDown();
                                break;

                            case MenuAction_left:
                                // Left and right cycle only when the whole action string equals
                                // cycle. An action such as cycle:x cycles on enter but navigates
                                // here.
                                if (item.getItemAction().equalsIgnoreCase("cycle")) item.setState(item.getState() - 1);
                                else menu.navigateLeft();
                                break;

                            case MenuAction_right:
                                if (item.getItemAction().equalsIgnoreCase("cycle")) item.setState(item.getState() + 1);
                                else menu.navigateRight();
                                break;

                            case MenuAction_back:
                                if (historie.size() > 1) {
                                  historie.removeLast();
                                  changeMenu();
                                }
                                break;

                            case MenuAction_enter:
                                // The event is made before the action runs, so it records the menu
                                // and item that were activated even if the action switches menus.
                                makeEvent();
                                doItemAction(item);
                                break;
                        }
                   }
               }
               else //mouse
               {
                   System.out.println("Maus: " + Integer.toString(eingabe.x) + ", " + Integer.toString(eingabe.y));
                   Menu menu = historie.getLast();
                   // Menu.draw shifts items by the menu origin, so the origin is subtracted to
                   // hit-test in menu coordinates.
                   MenuItem item = menu.getItemAt(eingabe.x - menu.getOriginX(), eingabe.y - menu.getOriginY());
                   if (item != null)
                   {
                       menu.setSelection(item);
                       makeEvent();
                       doItemAction(item);
                   }
               }
            }
        }
    }

    public void addMenu(Menu menu) 
    {
        menues.add(menu);
        if (historie.size() == 0) 
        {
            historie.add(menu);
        }
    }
    
    public Menu getMenu(String name)
    {
        for (int i = 0; i < menues.size(); i++) 
        {
            // Names match case-insensitively, and the first menu added under a name wins.
            if (menues.get(i).getName().equalsIgnoreCase(name)) return menues.get(i);
        }
        return null;
    }
    
    public String getName()
    {
       return name;
    }

    public void setName(String name)
    {
       this.name = name;
    }

    //Specials
    public void setMyCanvas(GameCanvas myCanvas)
    {
       this.myCanvas = myCanvas;
       // Shows the current menu at once, so a menu must already have been added.
       myCanvas.setCurrentMenu(historie.getLast());
    }

    public void setMyLayer(DisplayLayer myLayer)
    {
       this.myLayer = myLayer;
       myLayer.setViewObject(historie.getLast());
    }

    public void defineMenuAction(int MenuAction, int InputAction)
    {
        if (MenuAction >= 0 && MenuAction < this.menuActions.length)
        {
            this.menuActions[MenuAction] = InputAction;
        }
    }

    private int getMenuAction(int InputAction)
    {
       for (int i = 0; i < this.menuActions.length; i++) {
          if (this.menuActions[i] == InputAction)
              return i;
       }
       return -1;
    }

    private void makeEvent()
    {
       eventHappened = true;
       event = new MenuEvent();
       event.menu = getCurrentMenu();
       event.item = event.menu.getItem(event.menu.getSelection());
       event.itemNr = event.menu.getSelection();
    }

    public boolean isEventHappened()
    {
        return eventHappened;
    }

    public MenuEvent getEvent()
    {
        return event;
    }

    private void doItemAction(MenuItem item)
    {
        String action = item.getItemAction();

        if (action != null && !action.isEmpty())
        {
            // An action is a command, optionally followed by a colon and a menu name: goback pops,
            // go:name pushes the named menu, and cycle raises the item's state. Only cmd[0] and
            // cmd[1] are read.
            String[] cmd = action.split(":");
            if (cmd[0].equalsIgnoreCase("goback"))
            {
                if (historie.size() > 1) 
                {
                    historie.removeLast();
                    changeMenu();
                }
            }

            if (cmd[0].equalsIgnoreCase("go"))
            {
                // A menu name that was never added leaves the current menu shown.
                if (cmd.length > 1 && getMenu(cmd[1]) != null) {
                    // Going to a menu already in the history adds it again, so back steps through
                    // each visit.
                    historie.add(getMenu(cmd[1]));
                    changeMenu();
                }
            }
            
            if (cmd[0].equalsIgnoreCase("cycle")) 
            {
                item.setState(item.getState() + 1);
            }
        }
    }

    public void draw(Graphics g, int width, int height)
    {
        if (isActive())
        {
            Menu menu = getCurrentMenu();
            menu.draw(g, width, height);
        }
    }

    private void changeMenu()
    {
        if (myCanvas != null) 
        {
            myCanvas.setCurrentMenu(getCurrentMenu());
        }
        if (myLayer != null) 
        {
            myLayer.setViewObject(getCurrentMenu());
        }
    }
     
    public Menu getCurrentMenu() 
    {
        return historie.getLast();
    }

    public boolean isActive() 
    {
        return active;
    }

    public void setActive(boolean active) 
    {
        this.active = active;
        // Reactivating shows the current menu again; deactivating removes the menu from the canvas
        // and layer.
        if (active) {
            changeMenu();
        } else {
            if (myCanvas != null) {
                myCanvas.setCurrentMenu(null);
            }
            if (myLayer != null) {
                myLayer.setViewObject(null);
            }
        }
    }
}
