package kd.bos.bd.service;

/**
 * Stand-in for the platform's base data service: every entity uses the use relation model.
 */
public class BaseDataCommonService {

    public static boolean isNewModel(String entityName) {
        return true;
    }
}
