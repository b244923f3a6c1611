/*
 * Record that MenuManager fills with the menu, item and index chosen on activation.
 */
package menusystem;

public class MenuEvent
{
    public Menu menu;
    public MenuItem item;
    public int itemNr;
}
