package kd.bos.algo;

/**
 * Stand-in for the platform's result set field: only its presence is read.
 */
public class Field {
}
