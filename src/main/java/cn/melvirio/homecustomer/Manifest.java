/*
 * Holds the app-scoped custom permission name used for JPush messages.
 */
package cn.melvirio.homecustomer;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="cn.melvirio.homecustomer.permission.JPUSH_MESSAGE";
  }
}
