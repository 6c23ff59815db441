package br.com.dorlato.mobypharma.view.activity

import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.Task

/**
 * Shared no-op listener for Play Core tasks whose outcome needs no handling.
 */
object EmptyTaskCompleteListener: OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        // the result of the task is ignored
    }
}
