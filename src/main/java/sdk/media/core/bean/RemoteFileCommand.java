/*
 * A playback command for a remote recording, created through static factories; each get* factory
 * is an alias of play, pause or resume. param never changes after construction. Only seekTo sets
 * playPos, so every other command carries 0. For example, seekTo(30) gives param 3 and playPos 30.
 */
package sdk.media.core.bean;

/** TF卡录像回放控制命令：param 为命令（播放、暂停、继续、跳转），playPos 为跳转位置 */
public class RemoteFileCommand {

    public static final int PLAY = 0;
    public static final int PAUSE = 1;
    public static final int CONTINUE = 2;
    public static final int SEEK = 3;

    private final int param;
    private int playPos;
    private int streamId;
    /**
     * Defaults to 1, and streamId to 0; no method of the class changes either of them.
     */
    private int playSpeed = 1;

    public RemoteFileCommand(int param) {
        this.param = param;
    }

    public static RemoteFileCommand play() { return new RemoteFileCommand(PLAY); }

    public static RemoteFileCommand getPlay() { return play(); }

    public static RemoteFileCommand pause() { return new RemoteFileCommand(PAUSE); }

    public static RemoteFileCommand getPause() { return pause(); }

    public static RemoteFileCommand resume() { return new RemoteFileCommand(CONTINUE); }

    public static RemoteFileCommand getContinue() { return resume(); }

    public static RemoteFileCommand seekTo(int position) {
        RemoteFileCommand command = new RemoteFileCommand(SEEK);
        command.playPos = position;
        return command;
    }

    public int getParam() { return param; }

    public int getPlayPos() { return playPos; }

    public int getStreamId() { return streamId; }

    public int getPlaySpeed() { return playSpeed; }
}
