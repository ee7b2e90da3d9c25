/*
 * Contract for a command queue. Commands are posted, executed against the manager, and completed
 * with page info, and the manager is switched between the kActive and kInActive states.
 */
package com.draratro.drbd.epubreader2;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ICommandManager {
    @IntDef({kActive, kInActive})
    @Retention(RetentionPolicy.SOURCE)
    @interface State {}
    int kActive = 0;
    int kInActive = 1;

    interface ICommand {
        interface ICallback {
            void onCompleted(ICommandManager manager);
        }
        void execute(ICommandManager manager);
    }

    /**
     * Move and jump commands receive the resulting page info when they complete, in addition to
     * the base execute call.
     */
    interface IMoveCommand extends ICommand {
        void onCompleted(ICommandManager manager, IEpubPageInfo pageInfo);
    }
    interface IJumpCommand extends IMoveCommand {
    }
    interface ICommandImmediately extends ICommand {
    }

    void setState(int state);
    void post(ICommand command);
    void onCompleted(IEpubPageInfo pageInfo);
    boolean has(Class command);
}
