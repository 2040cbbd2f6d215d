package com.design.senior.wifly;

/**
 * Direction of a wall; None until a drag passes the tolerance.
 */
public enum WallType {
    None, Horizontal, Vertical
}
