package unnamed;

/**
 * A share handed to the video app: its message, transaction id and target scene.
 */
public class MeipaiShareRequest {
    private MeipaiMessage message;
    private String transaction;
    private int scene;

    public void setMessage(MeipaiMessage message) {
        this.message = message;
    }

    public MeipaiMessage getMessage() {
        return message;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public int getScene() {
        return scene;
    }
}
