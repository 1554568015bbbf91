/**
* メニューの1品
* アイテム名(メニューのキー)、仕込（残り）数、単価を保持する
*/

public class RestaurantMenuItem {
  //アイテム名
  public String selection;
  //仕込（残り）数
  public int stock;
  //単価
  public int price;
}
