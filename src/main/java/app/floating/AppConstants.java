/*
 * Holds fixed page addresses for the doctor exam list and detail pages, and the JavaScript
 * interface name used for the page bridge.
 */
package app.floating;

/** 项目常量统一管理 */
public final class AppConstants {
  public static final String doctorExamUrl = "https://service.example/" + "#/pages/pluging/doctorExam/index";
  public static final String doctorExamDetailUrl = "https://service.example/" + "#/pages/pluging/doctorExam/Detail";
  /** 页面中 JsBridge 的名字 */
  public static final String jsBridgeName = "JSCallNative";
}
