package unnamed;

/**
 * 命令的执行结果
 */
public class TaskResult {
    private String message;

    public TaskResult() {
    }

    public TaskResult(String result) {
        this.message = result;
    }

    /**
     * 命令执行成功后，获取命令执行后返回的结果信息
     */
    public String getMessage() {
        return message;
    }

    /**
     * 设置命令执行后返回的结果信息
     */
    public void setMessage(String content) {
        message = content;
    }
}
