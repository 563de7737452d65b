// Stand-in for the Umeng update SDK: the details of an update; the stand-in service never has one.
package com.umeng.update;

public class UpdateResponse {
}
