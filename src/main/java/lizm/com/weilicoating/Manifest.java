/*
 * Holds the custom permission name that JPush messages use, as one string constant.
 */
package lizm.com.weilicoating;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.yyhl1.yxhlwhw.permission.JPUSH_MESSAGE";
  }
}
