package unnamed;

/**
 * 命令执行完毕后，命令执行成功，需要提供TaskResult
 */
public interface TaskResultSource {
    TaskResult getResult();
}
