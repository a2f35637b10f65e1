/*
 * Keeps outgoing requests until the server answers them. ask caches an Ask under a generated id,
 * queues a Question for sending and schedules a RetryTimeout. Once setReady has been called, poll
 * hands queued entries to the sender. receive matches a response to its Ask by the mid header and
 * completes the callback, while RetryTimeout either requeues the Question or fails it with a
 * timeout status. The queue puts pings ahead of other requests and otherwise orders by numeric id.
 * Repeated ping failures drain the queue and call onSocketError, which subclasses can override
 * along with onReceived and needPing.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.LWP;
import com.selrovel.protocol.LWPConfig;
import com.selrovel.protocol.LWPLogger;
import com.selrovel.protocol.Preconditions;
import com.selrovel.protocol.ReplyOn;
import com.selrovel.protocol.ReplyOnDriver;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.statistics.RequestStatistics;
import com.selrovel.protocol.status.Android;
import com.selrovel.protocol.util.Generator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @description pending请求
 */
public class Pendings {

    /**
     * Counts questions the queue refused in pushToCache; it is read only by report().
     */
    private AtomicInteger failedCounter = new AtomicInteger(0);
    /**
     * Consecutive failed pings. receive and replay reset it to 0, so it only climbs while nothing
     * arrives from the server.
     */
    private AtomicInteger networkChecker = new AtomicInteger(0);

    /**
     * Pings queued whose RetryTimeout has not fired yet. pushToCache raises it, RetryTimeout.apply
     * and the abort path of heartbeat lower it, and internalAsk drops new pings while it equals 3.
     */
    private AtomicInteger pingRequestSize = new AtomicInteger();

    /**
     * Gate for poll: while false, poll returns null without touching the queue.
     */
    private AtomicBoolean ready = new AtomicBoolean(false);

    /**
     * Shared callback for internal pings. The in-flight ping count is lowered by RetryTimeout. A
     * timeout status or a thrown error counts as a failed probe.
     */
    ReplyOn callback = new ReplyOn(LWPConfig.PING_TIMEOUT) {
        @Override
        public void unhandled(Response response) throws Exception {
            // Only the timeout status counts as a failure; any other status on a ping is ignored
            // here.
            if (response.startLine() == Android.REQUEST_TIMEOUT) {
                onPingTimeout();
            }
        }

        @Override
        public void caught(Throwable t) {
            onPingTimeout();
        }

        void onPingTimeout() {
            // The fourth failure in a row makes the count 4, which passes the check. The counter
            // returns to 0, non-retryable queued requests are failed, and only then is
            // onSocketError called.
            if (networkChecker.incrementAndGet() > 3) {
                LWPLogger.d("ping networkChecker > 3 ");
                networkChecker.set(0);
                resetQueueAfterNetworkError();
                onSocketError();
            }
        }
    };

    /**
     * One shared request whose start line "/!" is what Question.isPing recognises, so every ping
     * sent by this class is counted against the cap.
     */
    Request pingRequest = LWP.request("/!");

    /**
     * Ids must parse as a long, because Question.getIdValue uses Long.parseLong for queue
     * ordering.
     */
    protected final Generator<String> idGenerator;
    protected final TimeoutPlanner timeoutPlanner;
    /**
     * Ids that resetAllCachedRequests may put back on the queue after a reconnect.
     */
    private Set<String> retryRequest;
    /**
     * An id stays here from queuing until a reply, timeout or network failure. poll discards a
     * queued question whose id is no longer present.
     */
    protected ConcurrentMap<String, Ask> cached;
    /**
     * Holds both Questions to send and Answers passed to replay, ordered by the comparator below.
     */
    protected final BlockingQueue<Entity> queue;

    public Pendings() {
        this(new DefaultIDGenerator(), new TimeoutPlanner(), LWPConfig.PENDING_QUEUE_SIZE);
    }

    public Pendings(Generator<String> idGenerator, TimeoutPlanner timeoutPlanner) {
        this(idGenerator, timeoutPlanner, LWPConfig.PENDING_QUEUE_SIZE);
    }

    public Pendings(Generator<String> idGenerator, TimeoutPlanner timeoutPlanner, int backlog) {
        Preconditions.checkNotNull(idGenerator, "Pendings.idGenerator should not be null");
        Preconditions.checkNotNull(timeoutPlanner, "Pendings.timeoutPlanner should not be null");
        this.idGenerator = idGenerator;
        this.timeoutPlanner = timeoutPlanner;
        this.retryRequest = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
        this.cached = new ConcurrentHashMap<String, Ask>();
        this.queue = new PriorityBlockingQueue<Entity>(backlog, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return compareEntities((Entity) o1, (Entity) o2);
            }

            public int compareEntities(Entity e1, Entity e2) {
                try {
                    // same kind: order by id; otherwise ping goes first
                    if ((!e1.isPing() && !e2.isPing()) || (e1.isPing() && e2.isPing())) {
                        // Two entities of the same kind are ordered by ascending id value. For
                        // example, ids "5" and "9" give -4, so 5 is taken first. If reading an id
                        // value throws, the code falls through to the ping rule below.
                        return (int) (e1.getIdValue() - e2.getIdValue());
                    }
                } catch (Exception e) {

                }
                // Mixed kinds: the ping is sorted ahead of the other entity.
                return e1.isPing() ? -1 : 1;
            }
        });
    }

    public void ask(Request request, ReplyOn callback) {
        // Assumes the connection is up, so even a request with no retries is queued.
        ask(true, request, callback);
    }

    public void ask(boolean connected, Request request, ReplyOn callback) {

        int retry = 0;

        // The retry-count header gives the maximum number of retries. It is removed from the
        // request before queuing and becomes the Question's maxRetry.
        if (request.contains(com.selrovel.protocol.headers.Android.RETRY_COUNT)) {
            retry = request.peek(com.selrovel.protocol.headers.Android.RETRY_COUNT);
            request = request.remove(com.selrovel.protocol.headers.Android.RETRY_COUNT);
        }
        internalAsk(connected, request, callback, retry);
    }

    private void internalAsk(boolean connected, Request request, ReplyOn callback, int retrySize) {
        try {
            // The timeout and unit come from the caller's callback and later decide when
            // RetryTimeout fires.
            Ask ask = new Ask(request, new ReplyOnDriver(callback), callback.timeout(), callback.timeunit());
            String id = idGenerator.next();
            // Every id that is cached is recorded in retryRequest, and resetAllCachedRequests only
            // requeues ids found in this set.
            Question question = new Question(id, ask.getRequest(), retrySize);
            boolean isPing = question.isPing();
            // A fourth concurrent ping is dropped with only a log line, and its callback is never
            // invoked.
            if (isPing && pingRequestSize.get() == 3) {
                LWPLogger.d("ping size is 3");
            } else {
                // Offline requests with no retries fail at once with NETWORK_BROKEN, while
                // retryable ones are queued to wait for the connection.
                if (!connected && retrySize == 0) {
                    LWPLogger.d("network disconnected and not retry request " + id);
                    ask.getReplyOnDriver().received(LWP.response(Android.NETWORK_BROKEN));
                    RequestStatistics.log(ask, Android.NETWORK_BROKEN.code());
                } else {
                    retryRequest.add(id);
                    pushToCache(id, ask, question, retrySize);
                    LWPLogger.d("mid " + id + " in queue, isPing " + isPing + ", retry " + retrySize);
                }
            }
        } catch (Exception e) {
            LWPLogger.d("pending ask exception " + e);
        }
    }

    private void pushToCache(String msgId, Ask ask, Question question, int retrySize) {
        // The Ask is cached before the offer so that poll, which checks the cache, can already
        // send the question.
        cached.put(msgId, ask);

        boolean offer = queue.offer(question);
        if (!offer) {
            LWPLogger.d("queue is full size " + queue.size());
            failedCounter.incrementAndGet();
            cached.remove(msgId);
            retryRequest.remove(msgId);
            ask.getReplyOnDriver().received(LWP.response(Android.NETWORK_TRAFFIC));
            RequestStatistics.log(ask, Android.NETWORK_TRAFFIC.code());
        } else {
            if (question.isPing()) {
                pingRequestSize.incrementAndGet();
            }
            // The first RetryTimeout fires one full Ask timeout after queuing; for example, a 10
            // second callback timeout fires after 10 seconds.
            timeoutPlanner.plan(
                    new RetryTimeout(question, retrySize, ask.getTimeout(), ask.getTimeunit()),
                    ask.getTimeout(),
                    ask.getTimeunit());
        }
    }

    /**
     * Drains the whole queue and re-adds only Questions with maxRetry above 0. The others are
     * removed from the cache and failed with NETWORK_BROKEN. Drained Answers are not put back.
     */
    void resetQueueAfterNetworkError() {
        if (!queue.isEmpty()) {
            List<Entity> objects = new ArrayList<Entity>();
            queue.drainTo(objects);
            for (Entity o : objects) {
                if (o instanceof Question) {
                    Question q = (Question) o;
                    // 保留有重试机制的请求
                    if (q.getMaxRetry() > 0) {
                        queue.add(o);
                    } else {
                        Ask ask = cached.remove(q.id());
                        retryRequest.remove(q.id());
                        if (ask != null) {
                            ask.getReplyOnDriver().received(LWP.response(Android.NETWORK_BROKEN));
                            RequestStatistics.log(ask, Android.NETWORK_BROKEN.code());
                        }
                    }
                }
            }
        }
    }

    /**
     * After a reconnect, every cached request whose id is in retryRequest is queued again under
     * the same id with maxRetry 0 and a fresh RetryTimeout. Pings are not requeued, and cached
     * entries missing from retryRequest are dropped without a callback.
     */
    public void resetAllCachedRequests() {
        if (!cached.isEmpty()) {
            queue.clear();
            ConcurrentMap<String, Ask> resetCached = cached;
            // The map is swapped before iterating so that pushToCache writes the requeued asks
            // into the new map.
            cached = new ConcurrentHashMap<String, Ask>();
            Iterator<Map.Entry<String, Ask>> iterator = resetCached.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<String, Ask> askEntry = iterator.next();
                String prevId = askEntry.getKey();
                if (retryRequest.contains(prevId)) {
                    Ask ask = askEntry.getValue();
                    Question question = new Question(prevId, ask.getRequest(), 0);
                    if (!question.isPing()) {
                        pushToCache(prevId, ask, question, 0);
                        LWPLogger.d("mid " + prevId + " reset to queue");
                    } else {
                        retryRequest.remove(prevId);
                    }
                }
            }
        }
    }

	/**
	 * Diagnostic summary of queue length, refused offers, cached asks and counted pings, one per
	 * line.
	 */
	public String report() {
        StringBuilder sb = new StringBuilder();
        sb.append("queue " + queue.size()).append("\n");
        sb.append("offer failed " + failedCounter.get()).append("\n");
        sb.append("cached " + cached.size()).append("\n");
        sb.append("pingRequestSize " + pingRequestSize.get()).append("\n");
        return sb.toString();
    }

    public void replay(Answer answer) {
        // Queues an Answer for the sender; any exchange from the server also clears the ping
        // failure count.
        queue.offer(answer);
        networkChecker.set(0);
    }

    public void heartbeat() {
        // At the cap, a heartbeat sends nothing and frees one slot instead. For example, a count
        // of 3 becomes 2, so the next heartbeat can send.
        if (pingRequestSize.get() >= 3) {
            LWPLogger.d("heartbeat abort " + pingRequestSize.decrementAndGet());
        } else {
            internalAsk(true, pingRequest, callback, 0);
        }
    }

    public void ping(ReplyOn callback) {
        // Uses the caller's callback and skips needPing, but internalAsk still applies the
        // three-ping cap.
        internalAsk(true, pingRequest, callback, 0);
    }

    public void ping() {
        // needPing returns false unless a subclass overrides it, so by default this method never
        // sends.
        if (!needPing()) {
            LWPLogger.d("not need ping");
        } else {
            internalAsk(true, pingRequest, callback, 0);
        }
    }

    public void notReady() {
        ready.set(false);
    }

    public void setReady() {
        ready.set(true);
    }

    /**
     * Returns null when not ready, HEARTBEAT when nothing arrives within the timeout, null for a
     * question that is no longer cached, and otherwise the entity itself.
     */
    public Object poll(long timeout, TimeUnit unit) throws InterruptedException {
        if (!ready.get())
            return null;
        Entity entity = queue.poll(timeout, unit);
        if (null == entity) {
            return MessageOutput.HEARTBEAT;
        } else {
            if (entity instanceof Question) {
                Question question = (Question) entity;
                String id = question.id();
                // 不在缓存中的请求不再发送
                if (!cached.containsKey(id)) {
                    entity = null;
                }
                if (entity != null) {// handle request
                    // Requests other than uploads get a network check 5 seconds after being sent,
                    // uploads get 10 seconds, and pings get none.
                    if (!question.request().startLine().toString().startsWith("/upload")) {
                        if (!question.isPing()) {
                            timeoutPlanner.plan(new NetworkCheck(id), 5, TimeUnit.SECONDS);
                        }
                    } else {
                        timeoutPlanner.plan(new NetworkCheck(id), 10, TimeUnit.SECONDS);
                    }
                }
                LWPLogger.d("mid " + question.getIdValue() + " poll, isPing " + question.isPing() + "," + question.request().startLine());
            }
            return entity;
        }
    }

    public void receive(Response response) {
        // Looks up the Ask by the mid header. A reply whose id is no longer cached, for example
        // one that already timed out, is ignored.
        String id = response.peek(com.selrovel.protocol.headers.Android.MID).getId();
        Ask ask = cached.remove(id);
        if (ask != null) {
            retryRequest.remove(id);
            networkChecker.set(0);
            LWPLogger.d("mid " + id + " received");
            ServerHeaderMonitor.response(ask.getRequest(), response);

            // The subclass hook sees the response before the caller's callback does.
            onReceived(response, ask.getRequest());

            ask.getReplyOnDriver().received(response);
            RequestStatistics.log(ask, response.startLine().code());
        }
    }

    public int getPendingSize() {
        // A question still waiting to be sent is both queued and cached, so it counts twice in
        // this total.
        return queue.size() + cached.size();
    }

    protected void onReceived(Response response, Request request) {

    }

    protected void onSocketError() {

    }

    protected boolean needPing() {
        return false;
    }

    /**
     * Scheduled for each queued question. On firing, it fails the request or retries it, depending
     * on how many retries are left.
     */
    class RetryTimeout implements Function {

        Question question;

        int retrySize = 0;

        long timeout;
        TimeUnit timeUnit;

        RetryTimeout(Question question, int retrySize, long timeout, TimeUnit timeUnit) {
            this.question = question;
            this.retrySize = retrySize;
            this.timeout = timeout;
            this.timeUnit = timeUnit;
        }

        @Override
        public Object apply(Object input) throws Exception {
            Ask ask = null;
            if (question.isPing()) {
                // The ping slot is freed whether or not the ping was answered.
                pingRequestSize.decrementAndGet();
            }

            // A cached ask means no reply has arrived; an answered request makes this a no-op.
            ask = cached.get(question.id());
            if (ask != null) {
                // Works even after retry() because Question equality ignores the retry count.
                queue.remove(question);
                timeoutPlanner.onTimeout(question.request(), timeout, timeUnit);
                // retrySize is the maximum number of retries. With retrySize 2 and a 10 second
                // timeout, the request is retried after 10 seconds and again after 9 seconds, then
                // fails 9 seconds later, 28 seconds in all.
                if (retrySize == 0 || question.getRetryCount() >= retrySize) {
                    if (question.getRetryCount() > 0) {
                        LWPLogger.d("mid " + question.id() + ", timeout after " + question.getRetryCount() + " try");
                    }
                    cached.remove(question.id());
                    retryRequest.remove(question.id());
                    ask.getReplyOnDriver().received(LWP.response(Android.REQUEST_TIMEOUT));
                    RequestStatistics.log(ask, Android.REQUEST_TIMEOUT.code());
                } else {
                    LWPLogger.d("mid " + question.id() + " retry request");
                    question.retry();
                    if (!queue.offer(question)) {
                        cached.remove(question.id());
                        retryRequest.remove(question.id());
                        ask.getReplyOnDriver().received(LWP.response(Android.REQUEST_TIMEOUT));
                        RequestStatistics.log(ask, Android.REQUEST_TIMEOUT.code());
                        return null;
                    } else {
                        // Reschedules itself at 90% of the original timeout; the timeout field
                        // itself never shrinks.
                        timeoutPlanner.plan(this, (long) (timeout * 0.9), timeUnit);
                    }
                }
                if (question.isPing()) {
                    // An unanswered ping triggers another ping attempt, subject to needPing.
                    ping();
                }
            }
            return ask;
        }
    }

    /**
     * Scheduled by poll after a request is sent. If the request is still waiting for a reply when
     * this fires, it calls ping() to probe the link.
     */
    public class NetworkCheck implements Function<Void, Ask> {
        String id;

        public NetworkCheck(String id) {
            this.id = id;
        }

        @Override
        public Ask apply(Void input) throws Exception {

            if (Pendings.this.cached.containsKey(id)) {
                LWPLogger.d("network check timeout " + id);
                Pendings.this.ping();
            }

            return null;
        }
    }

}
