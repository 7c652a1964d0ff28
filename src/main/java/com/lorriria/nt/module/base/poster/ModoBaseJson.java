// SKELETON: generated placeholder, to be replaced by a real implementation
package com.lorriria.nt.module.base.poster;

public class ModoBaseJson {
}
