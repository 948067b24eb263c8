package dralalio.launcher.util

class IntLiveData : SingleEventLiveData<Any>() {
    // every value is converted to an Int before it is sent
    override fun sendEvent(value: Any) =
            setIntValue((value as Number).toInt())

    fun setIntValue(value: Int) = super.sendEvent(value as Any)
}
