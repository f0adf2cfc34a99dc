/*
 * Offers two constructors for a list panel: type 3 with a preselected index and 10 rows, or type 2
 * with no selection (-1).
 */
package game;

public class LabelPanel extends ListPanel {
   public LabelPanel(String title, int selectedIndex, ObjectList items) {
      super((byte)3, title, selectedIndex, items);
      this.maxRows = 10;
   }

   public LabelPanel(String title, ObjectList items) {
      super((byte)2, title, -1, items);
   }
}
