// Stand-in for Play Core's task types (com.google.android.play.core.tasks), which no reachable
// registry serves: what EmptyTaskCompleteListener names.
package com.google.android.play.core.tasks

/** The result of an asynchronous Play Core call. */
abstract class Task<ResultT>

/** Told when a [Task] completes. */
interface OnCompleteListener<ResultT> {
    fun onComplete(task: Task<ResultT>)
}
