package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that runs a timer table of Components and paints them in layers. runnable true means
 * paused: run() re-queues itself through callSerially only while it is false.
 */
public class TaskCanvas extends Canvas implements Runnable {
    
    /**
     * Components with at least one active task. Freed slots are pushed on tasks_spare and reused
     * before counter grows. At most 64 slots.
     */
    public Component tasks[] = new Component[64];
    private int counter = 0;
    private int tasks_spare[] = new int[64];
    private int spare_top = -1;
    public Component layers[][] = new Component[16][];
    public int layers_count[] = new int[16];
    public int layers_top = -1;
    public int time_for_task = 0;
    /**
     * Task times are milliseconds since atime_base. The base moves forward by each paused span, so
     * time spent hidden is not counted.
     */
    private long atime_base = 0;
    private long atime_run_hide = 0;
    public Component defaultComponent = null;
    public boolean runnable = true;
    public int keyState=0;
    public MIDlet m_midlet = null;
    /**
     * defaultComponent replaces null in scheduling, cancelling and layering. Its paint and events
     * forward to drawLayer and onTaskTick, which subclasses override.
     */
    public TaskCanvas(MIDlet midlet) {
        m_midlet = midlet;
        setFullScreenMode(true); 
        defaultComponent = new Component(8) {
            public final void paint(Graphics g, int y) {
                drawLayer(g, y);
            }
            
            public final void onEvent(int taskID, int timeCounter) {
                onTaskTick(taskID, timeCounter);
            }
            
        };
    }
    
    public void paint(Graphics g) {
    	// Lower layers paint first; within a layer the highest index paints first. The layer index
    	// is passed as the y argument.
    	for (int i = 0; i <= layers_top; i++) // 层
    		if (layers_count[i] > 0) 
    			for (int j = layers_count[i]; --j >= 0;) // 组件
    				if (layers[i][j] != null && layers[i][j].visible)
    					layers[i][j].paint(g, i);
    }
    
    public void hideNotify() {
        keyState = 0;
        pause();
    }
    
    public void showNotify() {
        keyState = 0;
        resume();
    }
    
    public void drawLayer(Graphics g, int y) {}
    
    public void onTaskTick(int taskID, int timeCounter) {}
    
    public void run() {
        int time = (int)(System.currentTimeMillis() - atime_base);
        int i = counter;
        while(--i >= 0) {
            if(tasks[i] == null)
                continue;
            Component task = tasks[i];
            int j;
            for(j = task.contents.length; --j >= 0;) {
                // contents[j] holds {flags, last fire time, delay}. An entry fires when flags are
                // nonzero, bit 0x40000000 is clear and the elapsed time has reached the delay.
                if(task.contents[j][0] != 0 && (task.contents[j][0] & 0x40000000) == 0 && ((time - task.contents[j][1]) >= task.contents[j][2])) {
                    // Bit 0x20000000 is set by scheduleRepeating's value, so those entries are
                    // cleared after one firing. scheduleTask's entries lack it and are re-armed
                    // from the current time.
                    if((task.contents[j][0] & 0x20000000) != 0) {
                        // 一次性任务，触发后移除
                        task.contents[j][0] = 0;
                        // Clearing the component's last active entry frees its tasks slot for
                        // reuse.
                        task.used--;
                        if(task.used <= 0) {
                            int slot;
                            for(slot = counter; --slot >= 0;)
                                if(tasks[slot] == task) {
                                    tasks[slot] = null;
                                    tasks_spare[++spare_top] = slot;
                                    break;
                                }
                        }
                    } else {
                        task.contents[j][1] = time;
                    }
                    // Called after the entry is updated, so the handler may reschedule or cancel
                    // the same taskID.
                    task.onEvent(j, time);
                }
            }
        }
        // Schedule calls use this as their start time, so delays count from the end of the latest
        // pass.
        time_for_task = (int)(System.currentTimeMillis() - atime_base);
        Thread.yield();
        if(!runnable) {
            Display.getDisplay(m_midlet).callSerially(this);
        }
    }
    
    public void keyPressed(int keyCode) {
        if(keyCode == -10)
            return;
        if(keyCode >= 48 && keyCode <= 57) {
            // Digit codes 48–57 map to bits 18–27; for example '5' (53) sets bit 23. Game actions
            // 1–12 use bits 1–12, and the fixed codes below use bits 13–17.
            keyState |= 1 << (keyCode - 30);
            return;
        }
        if(keyCode == 35) {
            keyState |= 0x10000;
            return;
        }
        if(keyCode == 42) {
            keyState |= 0x20000;
            return;
        }
        if(keyCode == -6) {
            keyState |= 0x2000;
            return;
        }
        if(keyCode == -7) {
            keyState |= 0x4000;
            return;
        }
        if(keyCode == -11) {
            keyState |= 0x8000;
            return;
        }
        int i;
        if((i = getGameAction(keyCode)) >= 1 && i <= 12)
            keyState |= 1 << i;
    }
    
    /**
     * Clears the bits keyPressed sets for digits, #, *, -6, -7, -11 and game actions.
     */
    public void keyReleased(int key) {
        if(key >= 48 && key <= 57) {
            keyState &= ~(1 << (key - 30));
            return;
        }
        if(key == 35) {
            keyState &= ~0x10000;
            return;
        }
        if(key == 42) {
            keyState &= ~0x20000;
            return;
        }
        if(key == -6) {
            keyState &= ~0x2000;
            return;
        }
        if(key == -7) {
            keyState &= ~0x4000;
            return;
        }
        if(key == -11) {
            keyState &= ~0x8000;
            return;
        }
        int i;
        if((i = getGameAction(key)) >= 1 && i <= 12)
            keyState &= ~(1 << i);
    }
    
    /**
     * Example: hidden for 5000 ms, resume adds 5000 to atime_base, so timers do not jump forward.
     */
    public final void pause() {
        runnable = true;
        atime_run_hide = System.currentTimeMillis();
    }
    
    public final void resume() {
        Display.getDisplay(m_midlet).callSerially(this);
        runnable = false;
        atime_base += System.currentTimeMillis() - atime_run_hide;
    }
    
    public final void scheduleTask(Component c, int taskID, int delay) {
        if(c == null) {
            c = defaultComponent;
        }
        // The component's first active entry registers it in tasks. used counts its active
        // entries.
        if(c.used == 0) {
            if(spare_top >= 0)
                tasks[tasks_spare[spare_top--]] = c;
            else
                tasks[counter++] = c;
        }
        // Grows contents until taskID is a valid index.
        for(; taskID >= c.contents.length;)
            c.enlarge();
        // Rescheduling an entry that is already active does not count it twice.
        if(c.contents[taskID][0] == 0)
            c.used++;
        c.contents[taskID][0] = Integer.MIN_VALUE;
        c.contents[taskID][1] = time_for_task;
        c.contents[taskID][2] = delay;
    }
    
    public final void scheduleRepeating(Component c, int taskID, int period) {
        if(c == null) {
            c = this.defaultComponent;
        }
        if(c.used == 0) {
            if(spare_top >= 0)
                tasks[tasks_spare[spare_top--]] = c;
            else
                tasks[counter++] = c;
        }
        for(; taskID >= c.contents.length;)
            c.enlarge();
        if(c.contents[taskID][0] == 0)
            c.used++;
        c.contents[taskID][0] = -1610612736;
        c.contents[taskID][1] = time_for_task;
        c.contents[taskID][2] = period;
    }
    
    public final void cancelTask(Component c, int taskID) {
        if(c == null)
            c = defaultComponent;
        // An out-of-range or inactive taskID is ignored.
        if(c.contents.length > taskID && c.contents[taskID][0] != 0) {
            c.contents[taskID][0] = 0;
            c.used--;
            if(c.used <= 0) {
                int i;
                for(i = this.counter; --i >= 0;)
                    if(tasks[i] == c) {
                        tasks[i] = null;
                        tasks_spare[++spare_top] = i;
                        return;
                    }
            }
        }
    }
    
    /**
     * layer must be 0–15. Each layer holds at most 16 components, and adding one already present
     * does nothing.
     */
    public final void addToLayer(Component c, int layer) {
        if(layer > layers_top)
            layers_top = layer;
        if((layers_count[layer] == 0) && (layers[layer] == null)) {
            layers[layer] = new Component[16];
            layers[layer][layers_count[layer]++] = c == null ? defaultComponent : c;
            return;
        }
        if(c == null)
            c = defaultComponent;
        int i;
        for(i = layers_count[layer]; --i >= 0;) {
            if(c == layers[layer][i])
                return;
        }
        layers[layer][layers_count[layer]++] = c == null ? defaultComponent : c;
    }
}
