package unnamed;

import com.spdu.util.spduProxy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 加速通道客户端的基础：打开 HTTP 连接，直连或经代理节点（{@link #proxySettings}）。
 * 代理设置和通道状态为全局共享（静态），系统代理由子类按网络变化更新。
 * 状态 {@link State#PROXY_ENABLED} 表示代理节点已启用。
 */
public class SpduCore {

    public static final ProxySettings proxySettings = new ProxySettings();
    public static final State state = new State();

    private int mode;
    private spduProxy systemProxy;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setSystemProxy(spduProxy proxy) {
        this.systemProxy = proxy;
    }

    public spduProxy getSystemProxy() {
        return systemProxy;
    }

    public HttpURLConnection open(URL url) throws IOException {
        return open(url, state.getState());
    }

    /**
     * 代理节点已启用且没有系统代理时经节点连接，否则直连。
     */
    public HttpURLConnection open(URL url, int state) throws IOException {
        String host = proxySettings.getHost();
        if (state == State.PROXY_ENABLED && host != null && systemProxy == null) {
            return openWithProxy(url, state, new InetSocketAddress(host, proxySettings.getPort()));
        }
        return (HttpURLConnection) url.openConnection();
    }

    protected HttpURLConnection openWithProxy(URL url, int state, InetSocketAddress address) throws IOException {
        return (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, address));
    }

    /**
     * 代理节点地址和开关位。
     */
    public static class ProxySettings {
        private int flags;
        private String host;
        private int port;

        public synchronized boolean hasFlag(int flag) {
            return (flags & flag) != 0;
        }

        public synchronized void setFlag(int flag) {
            flags |= flag;
        }

        public synchronized String getHost() {
            return host;
        }

        public synchronized int getPort() {
            return port;
        }

        public synchronized void setProxy(String host, int port) {
            this.host = host;
            this.port = port;
        }
    }

    /**
     * 通道状态。
     */
    public static class State {
        public static final int PROXY_ENABLED = 3;

        private volatile int value;

        public int getState() {
            return value;
        }

        public void setState(int value) {
            this.value = value;
        }
    }
}
