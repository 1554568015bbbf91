/**
*SimpleMessageReceptionistの処理をそのまま受け継ぐサーブレット
*/

public class SimpleMessageBoy extends  SimpleMessageReceptionist{
}
