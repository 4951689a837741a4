package sdk.media.core.event;

/** 连接事件码判断：8193~8201 为连接事件，其中 8193 类型、8195 成功、8201 掉线，其余为连接失败 */
public class ErrorChecker {

    public static boolean isLinkError(int code) {
        return code > 8193 && code < 8201 && code != 8195;
    }
}
