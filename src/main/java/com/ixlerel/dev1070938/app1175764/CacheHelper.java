package com.ixlerel.dev1070938.app1175764;

/**
 * Marks the service that keeps the audio cache; the screens hold it under this type.
 */
public interface CacheHelper {
}
