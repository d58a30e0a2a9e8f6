/*
 * LiveData that takes only one observer at a time and never passes null values to it.
 */
package co.pritetix.redffinanciers.redfApplication

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class ActionLIveData<T> : MutableLiveData<T>() {
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Throws even when the existing observer belongs to another owner.
        if (hasObservers()) {
            throw RuntimeException("One Observer at a time")
        }
        super.observe(owner, Observer<T> {
            // A null value is dropped, so setting null notifies nobody.
            it?.let {
                observer.onChanged(it)
            }
        })
    }

    fun setAction(t: T) {
        super.setValue(t)
    }
}
