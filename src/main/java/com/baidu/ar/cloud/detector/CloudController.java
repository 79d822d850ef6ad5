/*
 * An empty public class in the cloud detector package, holding no state or behaviour.
 */
package com.baidu.ar.cloud.detector;

public class CloudController {
}
