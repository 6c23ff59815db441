// Stand-in for Play Core's task types (com.google.android.play.core.tasks), served by no reachable registry.
package com.google.android.play.core.tasks

/** The result of an asynchronous Play Core call. */
abstract class Task<ResultT>

/** Told when a [Task] completes. */
interface OnCompleteListener<ResultT> {
    fun onComplete(task: Task<ResultT>)
}
