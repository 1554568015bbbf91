/*
 * Holds menu items in a Hashtable keyed by each item's selection name, with repertory giving
 * display order; getItem returns null for an unknown name.
 */
import java.util.Enumeration;
import java.util.Hashtable;

/**
* アイテム名をキーにRestaurantMenuItemを保持するメニュー
*/



public class RestaurantMenu extends Hashtable  {
  //メニューを表示するときの順番
  public String[] repertory;

  public RestaurantMenu() {
  }

  public void addMenuItem(RestaurantMenuItem item) {
	this.put(item.selection,item);
  }

  public RestaurantMenuItem getItem(String selection) {
	if (this.containsKey(selection))
	  return((RestaurantMenuItem)this.get(selection));
	else
	  return(null);
  }

  public Enumeration getTodaysSelection() {
	return(this.keys());
  }
}
