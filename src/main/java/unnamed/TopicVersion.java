/*
 * Public-field holder pairing a topic key with its current and newest version numbers.
 */
package unnamed;

public class TopicVersion {
    /**
     * 同步消息的消息Key
     */
    public String topic;
    /**
     * 设备目前的Version
     */
    public long version;
    /**
     * 最新的version
     */
    public long newVersion;

    @Override
    public String toString(){
        return "topic:"+topic+" version:"+version+" newVersion:"+newVersion;
    }
}
