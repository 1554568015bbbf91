/**
* メニューの使用権フラッグ
* スレッドに結び付かないビジーフラッグ。取得したリクエストとは別のリクエスト
* (別のスレッド)からも開放できる。
*/

public class RestaurantMenuBusyFlag {
  private boolean busy = false;

  //フラッグがオフになるまで待ってからオンにする
  public synchronized void getBusyFlag() {
	// The flag is checked again after each wake-up, because notifyAll wakes every waiter but only
	// one of them can set busy; an interrupt is ignored and the wait goes on.
	while (busy) {
	  try { wait(); } catch(InterruptedException e) {}
	}
	busy = true;
  }

  //フラッグをオフにし、待っているスレッドを起こす
  public synchronized void freeBusyFlag() {
	busy = false;
	notifyAll();
  }

  //フラッグがオンかどうか
  public synchronized boolean isBusyFlagOn() {
	return busy;
  }
}
