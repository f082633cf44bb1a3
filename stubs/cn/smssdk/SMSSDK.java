// Stand-in for Mob's SMSSDK; the registry does not serve it.
// SMS cannot be sent or checked here, so nothing is sent.
package cn.smssdk;

public class SMSSDK {

    public static void submitVerificationCode(String country, String phone, String code) {
    }
}
