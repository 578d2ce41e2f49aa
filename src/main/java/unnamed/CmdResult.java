package unnamed;

/** The result of a command handed to a recorder or device; Callback receives it. */
public class CmdResult {
    public interface Callback {
        void onCmdResult(CmdResult result);
    }
}
