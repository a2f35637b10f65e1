package unnamed;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Work queue of the bitmap pool: the task queued last is taken first, so the images asked for most
 * recently load before older ones.
 */
public class LifoQueue extends LinkedBlockingDeque<Runnable> {

    @Override
    public boolean offer(Runnable r) {
        return offerFirst(r);
    }

    @Override
    public boolean add(Runnable r) {
        return offer(r);
    }

    @Override
    public void put(Runnable r) throws InterruptedException {
        putFirst(r);
    }
}
