/**
 * BusyFlagWatchdogクラス。
 * ロックを獲得している間ロックを未来永劫持ち続けないように
 * 歯止めをかけるクラスです。
 */
public class BusyFlagWatchdog
	extends	Thread
{
	EnhancedBusyFlag enhancedBusyFlag;

	/**
	 * BusyFlagWatchdogコンストラクタ
	 *
	 * @param enhancedBusyFlag 拡張ロッククラスのインスタンス
	 */
	public BusyFlagWatchdog(EnhancedBusyFlag enhancedBusyFlag)
	{
		this.enhancedBusyFlag = enhancedBusyFlag;
		this.start();
	}

	/**
	 * run メソッド
	 * 拡張ロッククラスのwatchdog待ちを実行します
	 */
	public synchronized void run(){

		enhancedBusyFlag.waitWatchdog();

	}
}
