package net.dorteno

/**
 * Аннотация, обозначающая поле, значение которого должно сохраняться
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class StoreField
