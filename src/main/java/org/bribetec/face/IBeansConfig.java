package org.bribetec.face;

/**
 * @title IBeansConfig
 * @description 获取BEAN配置信息的接口
 */
public interface IBeansConfig {
	/**
	 * @param cog ：依据配置文件前缀，定位获取Beans配置
	 * @return 返回配置信息
	 */
	public String getBeans(String cog);
}
