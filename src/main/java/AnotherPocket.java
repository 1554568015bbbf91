/**
 * AnotherPocketクラス。
 * 家計簿の共有データになります。
 * シングルトンで家計簿を1つだけにし、
 * 同時アクセスの制御にはロックを用います。
 */
public class AnotherPocket
{
	private int balance; //　残金
	private static AnotherPocket instance; //　自身のインスタンス

	private EnhancedBusyFlag flag = new EnhancedBusyFlag();

	private AnotherPocket(int initialBalance)
	{
		balance = initialBalance; //　残金を設定する
	}

	/**
	 * balanceメソッド
	 *
	 * @return 残金を返す
	 */
	public int balance()
	{
		return balance;
	}

	/**
	 * deductメソッド
	 *
	 * @param deduct 取り出す金額
	 * @return 残金を返す
	 */
	public synchronized int deduct(int deduct)
	{
		balance -= deduct; //　残金を減らす

		try
		{
			this.wait(5000);
		} catch(InterruptedException e)
		{
		}

		return(balance);
	}


	/**
	 *depositメソッド
	 *
	 * @param deposit 貯金したい金額
	 * @return 貯金合計金額を返す
	 */
	public synchronized int deposit(int deposit)
	{
		balance += deposit; //　残金を増やす
		return balance;
	}

	/**
	 * getInstanceメソッド
	 *
	 * @return インスタンスを返す
	 */
	public static AnotherPocket getInstance()
	{
		if(instance == null)
		{
			instance = new AnotherPocket(10000); //　インスタンスを生成する
		}
		return instance; //　インスタンス変数から取得した値を返す
	}

	public void lock()
	{
		flag.getBusyFlag();
	}

	public void unlock()
	{
		flag.freeBusyFlag();
	}
}
