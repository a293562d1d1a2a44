// Stand-in for Immersive Portals' SignalArged: a list of listeners called with one argument when the signal is emitted.
package qouteall.q_misc_util.my_util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class SignalArged<T> {
    private final List<Consumer<T>> funcList = new CopyOnWriteArrayList<>();

    public void emit(T arg) {
        funcList.forEach(func -> func.accept(arg));
    }

    public void connect(Consumer<T> func) {
        funcList.add(func);
    }

    public void disconnect(Consumer<T> func) {
        funcList.remove(func);
    }
}
