package norsavio.hym3.stresst;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-looper handler that holds its target weakly, so a pending reply does not keep a closed
 * screen alive. Messages are dropped once the target is gone.
 */
public class WeakReferenceHandler extends Handler {

    public interface ObjectHandlerMessage {
        void handleMessage(Message p_message);
    }

    private final WeakReference<ObjectHandlerMessage> target;

    public WeakReferenceHandler(ObjectHandlerMessage p_target) {
        super(Looper.getMainLooper());
        target = new WeakReference<ObjectHandlerMessage>(p_target);
    }

    @Override
    public void handleMessage(Message p_message) {
        ObjectHandlerMessage tmp_target = target.get();
        if (tmp_target != null) tmp_target.handleMessage(p_message);
    }
}
