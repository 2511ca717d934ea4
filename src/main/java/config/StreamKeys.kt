package config

object StreamKeys {
    @JvmField
    val INT_KEY = Option("camera2.streamSpec.originalStreamUseCase", Int::class.javaObjectType, null)
}
