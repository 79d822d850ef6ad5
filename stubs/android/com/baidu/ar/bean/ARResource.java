// Stand-in for the Baidu AR SDK's ARResource (outside SDK): the case handed to onCaseCreated.
package com.baidu.ar.bean;

public class ARResource {
}
