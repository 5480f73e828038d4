package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that runs a timer table of Components and paints them in layers. It starts paused, and
 * run() re-queues itself through callSerially only while paused is false.
 */
public class TaskCanvas extends Canvas implements Runnable {
    
    /**
     * Components with at least one active task. Freed slots are pushed on spareSlots and reused
     * before taskCount grows. At most 64 slots.
     */
    public Component tasks[] = new Component[64];
    private int taskCount = 0;
    private int spareSlots[] = new int[64];
    private int spareTop = -1;
    public Component layers[][] = new Component[16][];
    public int layerCounts[] = new int[16];
    public int topLayer = -1;
    public int taskTime = 0;
    /**
     * Task times are milliseconds since timeBase. The base moves forward by each paused span, so
     * time spent hidden is not counted.
     */
    private long timeBase = 0;
    private long hiddenAt = 0;
    public Component defaultComponent = null;
    public boolean paused = true;
    public int keyState=0;
    public MIDlet midlet = null;
    /**
     * defaultComponent replaces null in scheduling, cancelling and layering. Its paint and events
     * forward to drawLayer and onTaskTick, which subclasses override.
     */
    public TaskCanvas(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true); 
        defaultComponent = new Component(8) {
            public final void paint(Graphics g, int layer) {
                drawLayer(g, layer);
            }
            
            public final void onEvent(int taskID, int time) {
                onTaskTick(taskID, time);
            }
            
        };
    }
    
    public void paint(Graphics g) {
    	// Lower layers paint first; within a layer the highest index paints first.
    	for (int i = 0; i <= topLayer; i++) // 层
    		if (layerCounts[i] > 0) 
    			for (int j = layerCounts[i]; --j >= 0;) // 组件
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
    
    public void drawLayer(Graphics g, int layer) {}
    
    public void onTaskTick(int taskID, int time) {}
    
    public void run() {
        int time = (int)(System.currentTimeMillis() - timeBase);
        int i = taskCount;
        while(--i >= 0) {
            if(tasks[i] == null)
                continue;
            Component task = tasks[i];
            int j;
            for(j = task.timers.length; --j >= 0;) {
                // timers[j] holds {flags, last fire time, delay}. An entry fires when flags are
                // nonzero, bit 0x40000000 is clear and the elapsed time has reached the delay.
                if(task.timers[j][0] != 0 && (task.timers[j][0] & 0x40000000) == 0 && ((time - task.timers[j][1]) >= task.timers[j][2])) {
                    // Bit 0x20000000 is set by scheduleOnce's value, so those entries are
                    // cleared after one firing. scheduleTask's entries lack it and are re-armed
                    // from the current time.
                    if((task.timers[j][0] & 0x20000000) != 0) {
                        // 一次性任务，触发后移除
                        task.timers[j][0] = 0;
                        // Clearing the component's last active entry frees its tasks slot for
                        // reuse.
                        task.activeTimers--;
                        if(task.activeTimers <= 0) {
                            int slot;
                            for(slot = taskCount; --slot >= 0;)
                                if(tasks[slot] == task) {
                                    tasks[slot] = null;
                                    spareSlots[++spareTop] = slot;
                                    break;
                                }
                        }
                    } else {
                        task.timers[j][1] = time;
                    }
                    // Called after the entry is updated, so the handler may reschedule or cancel
                    // the same taskID.
                    task.onEvent(j, time);
                }
            }
        }
        // Schedule calls use this as their start time, so delays count from the end of the latest
        // pass.
        taskTime = (int)(System.currentTimeMillis() - timeBase);
        Thread.yield();
        if(!paused) {
            Display.getDisplay(midlet).callSerially(this);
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
     * Example: hidden for 5000 ms, resume adds 5000 to timeBase, so timers do not jump forward.
     */
    public final void pause() {
        paused = true;
        hiddenAt = System.currentTimeMillis();
    }
    
    public final void resume() {
        Display.getDisplay(midlet).callSerially(this);
        paused = false;
        timeBase += System.currentTimeMillis() - hiddenAt;
    }
    
    public final void scheduleTask(Component c, int taskID, int delay) {
        if(c == null) {
            c = defaultComponent;
        }
        // The component's first active entry registers it in tasks. used counts its active
        // entries.
        if(c.activeTimers == 0) {
            if(spareTop >= 0)
                tasks[spareSlots[spareTop--]] = c;
            else
                tasks[taskCount++] = c;
        }
        // Grows timers until taskID is a valid index.
        for(; taskID >= c.timers.length;)
            c.enlarge();
        // Rescheduling an entry that is already active does not count it twice.
        if(c.timers[taskID][0] == 0)
            c.activeTimers++;
        c.timers[taskID][0] = Integer.MIN_VALUE;
        c.timers[taskID][1] = taskTime;
        c.timers[taskID][2] = delay;
    }
    
    public final void scheduleOnce(Component c, int taskID, int delay) {
        if(c == null) {
            c = this.defaultComponent;
        }
        if(c.activeTimers == 0) {
            if(spareTop >= 0)
                tasks[spareSlots[spareTop--]] = c;
            else
                tasks[taskCount++] = c;
        }
        for(; taskID >= c.timers.length;)
            c.enlarge();
        if(c.timers[taskID][0] == 0)
            c.activeTimers++;
        c.timers[taskID][0] = -1610612736;
        c.timers[taskID][1] = taskTime;
        c.timers[taskID][2] = delay;
    }
    
    public final void cancelTask(Component c, int taskID) {
        if(c == null)
            c = defaultComponent;
        // An out-of-range or inactive taskID is ignored.
        if(c.timers.length > taskID && c.timers[taskID][0] != 0) {
            c.timers[taskID][0] = 0;
            c.activeTimers--;
            if(c.activeTimers <= 0) {
                int i;
                for(i = this.taskCount; --i >= 0;)
                    if(tasks[i] == c) {
                        tasks[i] = null;
                        spareSlots[++spareTop] = i;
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
        if(layer > topLayer)
            topLayer = layer;
        if((layerCounts[layer] == 0) && (layers[layer] == null)) {
            layers[layer] = new Component[16];
            layers[layer][layerCounts[layer]++] = c == null ? defaultComponent : c;
            return;
        }
        if(c == null)
            c = defaultComponent;
        int i;
        for(i = layerCounts[layer]; --i >= 0;) {
            if(c == layers[layer][i])
                return;
        }
        layers[layer][layerCounts[layer]++] = c == null ? defaultComponent : c;
    }
}
